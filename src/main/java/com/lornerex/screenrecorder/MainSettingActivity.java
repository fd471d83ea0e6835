/*
 * Lets the user choose the screen-recording resolution, bitrate and frame rate and switch audio on
 * or off, checking each video choice against the capabilities of an AVC encoder before saving both
 * its list index and its value in PreferenceStore. onCreate loads the option arrays and defaults,
 * then either restores a stored encoder's capabilities or loads the AVC and AAC encoders through
 * callbacks. In both paths the stored indexes are replayed through the three selection handlers.
 * videoCapabilities must be set before those handlers run, and resolution must be settled before
 * the frame-rate check, which parses it. Turning audio on may need a RECORD_AUDIO request, which
 * stops the recording service and starts it again when the result arrives.
 */
package com.lornerex.screenrecorder;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Range;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.easy.assistive.touch.R;
import com.lornerex.service.LorneRexService;

import common.core.media.CodecUtils;
import common.core.prefs.PreferenceStore;

import java.util.Arrays;
import java.util.Locale;

public class MainSettingActivity extends AppCompatActivity {
    
    /**
     * Capabilities of the chosen AVC encoder, set in onCreate or its encoder callback; every size,
     * rate and bitrate check in the selection handlers reads it.
     */
    public MediaCodecInfo.VideoCapabilities videoCapabilities;
    /**
     * AVC encoder list cached by findCodecByName on its first call with a non-null name.
     */
    public MediaCodecInfo[] videoCodecs;
    public ViewGroup audioContainer;
    public CheckBox audioCheckBox;
    
    public TextView resolutionText;
    public TextView bitrateText;
    public TextView frameRateText;
    /**
     * After onResolutionSelected accepts a choice, this holds the computed height, "x", then the
     * width; onFrameRateSelected parses the two parts in that order.
     */
    public String resolution;
    /**
     * The value arrays run parallel to the label arrays in the dialogs, so one dialog position
     * indexes both; frame rates use the same array for labels and values.
     */
    public String[] resolutionValues;
    public String[] bitrateValues;
    public String[] frameRateValues;
    /**
     * The current values are only replaced when a choice passes the encoder checks.
     */
    public int frameRate;
    public int bitrate;
    /**
     * The indexes are the pre-checked items in the choice dialogs; they change only on an accepted
     * choice and are saved beside the values.
     */
    public int frameRateIndex;
    public int bitrateIndex;
    public int resolutionIndex;
    /**
     * While this is null, the three selection handlers return without checking or saving anything.
     */
    public String videoEncoder = null;
    public String audioEncoder = null;
    
    /**
     * Wires the setting rows to the shared click listener, restores the audio checkbox from
     * "audio_on_off" and shows the Movies/Screen Recorder save folder.
     */
    public final void initViews() {
        audioContainer = findViewById(R.id.with_audio_container);
        audioContainer.setOnClickListener(clickListener);
        audioCheckBox = findViewById(R.id.with_audio_cb);
        // The listener is attached before the stored state is applied, so restoring true fires it
        // and writes the same value back.
        audioCheckBox.setOnCheckedChangeListener(audioCheckListener);
        audioCheckBox.setChecked(PreferenceStore.getInstance(this).getBoolean("audio_on_off", false));
        
        resolutionText = findViewById(R.id.tv_resolution);
        bitrateText = findViewById(R.id.tv_quality);
        frameRateText = findViewById(R.id.tv_fps);
        
        findViewById(R.id.resolution_container).setOnClickListener(clickListener);
        findViewById(R.id.quality_container).setOnClickListener(clickListener);
        findViewById(R.id.fps_container).setOnClickListener(clickListener);
        findViewById(R.id.up).setOnClickListener(clickListener);
        
        TextView txt = findViewById(R.id.save_tv_second);
        txt.setText(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/Screen Recorder");
    }
    
    public final boolean hasRecordAudioPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }
    
    /**
     * Saves the checkbox state on every change, including the ones made in code by initViews, the
     * click listener and the permission result.
     */
    public CompoundButton.OnCheckedChangeListener audioCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.with_audio_cb:
                    PreferenceStore.getInstance(MainSettingActivity.this).putBoolean("audio_on_off", isChecked);
                    break;
            }
        }
    };
    
    /**
     * Each setting row opens a single-choice dialog on the current index; the dialog closes after
     * any pick, whether or not the handler accepts it.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder;
            switch (v.getId()) {
                case R.id.resolution_container:
                    builder = new AlertDialog.Builder(MainSettingActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
                    builder.setTitle(R.string.resolution);
                    builder.setSingleChoiceItems(getResources().getStringArray(R.array.video_resolutions), getResolutionIndex(MainSettingActivity.this), (dialog, item) -> {
                        onResolutionSelected(item);
                        dialog.dismiss();
                    });
                    builder.create().show();
                    break;
                
                case R.id.quality_container:
                    builder = new AlertDialog.Builder(MainSettingActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
                    builder.setTitle(R.string.bitrate);
                    builder.setSingleChoiceItems(getResources().getStringArray(R.array.video_bitrateArray), getBitrateIndex(MainSettingActivity.this), (dialog, item) -> {
                        onBitrateSelected(item);
                        dialog.dismiss();
                    });
                    builder.create().show();
                    break;
                
                case R.id.fps_container:
                    builder = new AlertDialog.Builder(MainSettingActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
                    builder.setTitle(getString(R.string.frame_rate));
                    builder.setSingleChoiceItems(getResources().getStringArray(R.array.video_framerates), getFrameRateIndex(MainSettingActivity.this),
                            (dialog, item) -> {
                                onFrameRateSelected(item);
                                dialog.dismiss();
                            });
                    builder.create().show();
                    break;
                
                case R.id.up:
                    finish();
                    break;
                case R.id.with_audio_container:
                    // Turning audio on requires RECORD_AUDIO; without it the permission is
                    // requested and the box stays unchecked until onRequestPermissionsResult sets
                    // it. Turning it off needs no permission.
                    if (!audioCheckBox.isChecked()) {
                        if (!isRecordAudioGranted(MainSettingActivity.this)) {
                            requestAudioPermission();
                            return;
                        }
                        audioCheckBox.setChecked(true);
                    } else {
                        audioCheckBox.setChecked(false);
                    }
                    
                    break;
            }
        }
    };
    
    public static CheckBox getAudioCheckBox(MainSettingActivity mainSettingActivity) {
        return mainSettingActivity.audioCheckBox;
    }
    
    /**
     * Static accessors that read the activity's state for the listeners.
     */
    public static boolean isRecordAudioGranted(MainSettingActivity mainSettingActivity) {
        return mainSettingActivity.hasRecordAudioPermission();
    }
    
    public static int getResolutionIndex(MainSettingActivity mainSettingActivity) {
        return mainSettingActivity.resolutionIndex;
    }
    
    public static int getBitrateIndex(MainSettingActivity mainSettingActivity) {
        return mainSettingActivity.bitrateIndex;
    }
    
    public static int getFrameRateIndex(MainSettingActivity mainSettingActivity) {
        return mainSettingActivity.frameRateIndex;
    }
    
    /**
     * Builds a text report for each codec: its name and supported types, and for video its width,
     * height, frame-rate and bitrate ranges and color formats, plus profile levels for AVC only;
     * for audio, its sample rates, bitrate range and maximum channel count.
     */
    public static void logCodecCapabilities(MediaCodecInfo[] codecInfos, String mediaType) {
        
        for (MediaCodecInfo codecInfo : codecInfos) {
            
            StringBuilder builder = new StringBuilder(512);
            MediaCodecInfo.CodecCapabilities cap = codecInfo.getCapabilitiesForType(mediaType);
            codecInfo.getSupportedTypes().toString();
            
            builder.append("Encoder '").append(codecInfo.getName()).append('\'');
            builder.append("\n  supported : ").append(Arrays.toString(codecInfo.getSupportedTypes()));
            MediaCodecInfo.VideoCapabilities vidCap = cap.getVideoCapabilities();
            if (vidCap != null) {
                builder.append("\n  Video capabilities:");
                builder.append("\n  Widths: ").append(vidCap.getSupportedWidths());
                builder.append("\n  Heights: ").append(vidCap.getSupportedHeights());
                builder.append("\n  Frame Rates: ").append(vidCap.getSupportedFrameRates());
                builder.append("\n  Bitrate: ").append(vidCap.getBitrateRange());
                
                if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(mediaType)) {
                    MediaCodecInfo.CodecProfileLevel[] profileLevels = cap.profileLevels;
                    builder.append("\n  Profile-levels: ");
                    for (MediaCodecInfo.CodecProfileLevel profileLevel : profileLevels) {
                        builder.append("\n  ").append(CodecUtils.profileLevelToString(profileLevel));
                    }
                }
                
                builder.append("\n  Color-formats: ");
                for (int c : cap.colorFormats) {
                    builder.append("\n  ").append(CodecUtils.colorFormatToString(c));
                }
                
            }
            // Video and audio sections are checked independently, since getCapabilitiesForType
            // gives one or the other for a media type.
            MediaCodecInfo.AudioCapabilities audCap = cap.getAudioCapabilities();
            if (audCap != null) {
                builder.append("\n Audio capabilities:");
                builder.append("\n Sample Rates: ").append(Arrays.toString(audCap.getSupportedSampleRates()));
                builder.append("\n Bit Rates: ").append(audCap.getBitrateRange());
                builder.append("\n Max channels: ").append(audCap.getMaxInputChannelCount());
                
            }
            builder.toString();
        }
    }
    
    /**
     * Returns the first cached AVC encoder whose name matches exactly, or null. A null name
     * returns before the cache is loaded, so the onCreate check below does not fill it on a first
     * run.
     */
    public final MediaCodecInfo findCodecByName(String codecName) {
        if (codecName == null) return null;
        
        if (videoCodecs == null)
            videoCodecs = CodecUtils.getEncoders(MediaFormat.MIMETYPE_VIDEO_AVC);
        
        MediaCodecInfo codec = null;
        for (int i = 0; i < videoCodecs.length; ++i) {
            if (videoCodecs[i].getName().equals(codecName)) {
                codec = videoCodecs[i];
                break;
            }
        }
        if (codec == null) {
            return null;
        }
        return codec;
    }
    
    /**
     * The recording service is stopped before asking; request code 1001 is matched in
     * onRequestPermissionsResult, which starts the service again.
     */
    public void requestAudioPermission() {
        stopRecordingService();
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1001);
    }
    
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1001: {
                // The service is restarted whatever the outcome. An empty grantResults, as when
                // the request is interrupted, counts as denied and leaves the box unchecked.
                startRecordingService();
                audioCheckBox.setChecked(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * Prefers 128000 bps if the encoder's range includes it, otherwise half the range's upper
     * bound; for a range of 8000 to 96000 the stored value is 48000.
     */
    public final void storeAudioBitrate(final MediaCodecInfo.CodecCapabilities codecCaps) {
        MediaCodecInfo.AudioCapabilities audioCaps = codecCaps.getAudioCapabilities();
        Range<Integer> bitrates = audioCaps.getBitrateRange();
        int targetBitRate;
        if (bitrates.contains(128000)) {
            targetBitRate = 128000;
        } else {
            targetBitRate = bitrates.getUpper() / 2;
        }
        
        PreferenceStore.getInstance(MainSettingActivity.this).putInt("value_audio_bit_rate", targetBitRate);
    }
    
    /**
     * Stores 44100 if the encoder lists that sample rate, otherwise the last rate in its list; for
     * [8000, 16000, 48000] it stores 48000.
     */
    public final void storeAudioSampleRate(final MediaCodecInfo.CodecCapabilities codecCaps) {
        int[] sampleRates = codecCaps.getAudioCapabilities().getSupportedSampleRates();
        int targetSampleRate = 0;
        for (int r : sampleRates) {
            if (r == 44100) {
                targetSampleRate = r;
            }
        }
        if (targetSampleRate > 0) {
            PreferenceStore.getInstance(MainSettingActivity.this).putInt("value_audio_rate", 44100);
        } else {
            PreferenceStore.getInstance(MainSettingActivity.this).putInt("value_audio_rate", sampleRates[sampleRates.length - 1]);
        }
    }
    
    // Resolution
    public void onResolutionSelected(int index) {
        if (videoEncoder == null) {
            return;
        }
        // A resolution value must have exactly two parts around "x"; the second is taken as the
        // target width and the height is derived from the screen's aspect ratio.
        String[] parts = resolutionValues[index].split("x");
        if (parts.length != 2)
            throw new IllegalArgumentException();
        int screenWidth = Integer.parseInt(parts[1]);
        
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        // getMetrics reports the area left after system bars, so the bar heights are added back
        // below to get the full physical height.
        display.getMetrics(realMetrics);
        
        int width = realMetrics.widthPixels;
        int height = realMetrics.heightPixels;
        
        int statusBarHeight = 0;
        int navBarHeight = 0;
        int statusBarResourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int navBarResourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        statusBarHeight = getResources().getDimensionPixelSize(statusBarResourceId);
        navBarHeight = getResources().getDimensionPixelSize(navBarResourceId);
        // Full screen height includes the navigation bar, and the status bar on notched devices
        height = navBarHeight + height;
        if (PreferenceStore.getInstance(this).getBoolean("key_is_notch", false)) {
            height += statusBarHeight;
        }
        
        // The cast makes the product a double before dividing, so the ratio is not cut short by
        // integer division. With 1080 wide, 2160 high and a 720 target, the height is ceil(720 *
        // 2160 / 1080) = 1440.
        int screenHeight = (int) Math.ceil((double) screenWidth * height / width);
        
        // Each check tries both orientations, so a size the encoder supports only in landscape
        // still passes; the second check also needs the current frame rate to hold at that size.
        if (!videoCapabilities.isSizeSupported(screenWidth, screenHeight) &&
                !videoCapabilities.isSizeSupported(screenHeight, screenWidth)) {
            showToast(getString(R.string.codec_unsupported_size), screenWidth, screenHeight);
            Log.w("@@", this.videoEncoder + " height range: " + videoCapabilities.getSupportedHeights() +
                    "\n width range: " + videoCapabilities.getSupportedWidths());
        } else if (!videoCapabilities.areSizeAndRateSupported(screenWidth, screenHeight, this.frameRate) &&
                !videoCapabilities.areSizeAndRateSupported(screenHeight, screenWidth, this.frameRate)) {
            showToast(getString(R.string.codec_unsupported_size_with_framerate), screenWidth, screenHeight, this.frameRate);
        } else {
            
            this.resolutionIndex = index;
            // Saved as height then width, the reverse of the value array's order, which the
            // frame-rate handler depends on.
            this.resolution = screenHeight + "x" + screenWidth;
            resolutionText.setText(getResources().getStringArray(R.array.video_resolutions)[index]);
            PreferenceStore.getInstance(this).putString("value_video_res", resolution);
            PreferenceStore.getInstance(this).putInt("index_video_res", index);
        }
    }
    
    // Bitrate
    public void onBitrateSelected(int index) {
        if (videoEncoder == null) {
            return;
        }
        // The chosen bitrate must lie inside the encoder's bitrate range; otherwise a toast shows
        // the rejected value and the stored setting is left as it was.
        final int requestedBitrate = Integer.parseInt(bitrateValues[index]);
        if (!videoCapabilities.getBitrateRange().contains(requestedBitrate)) {
            showToast(getString(R.string.codec_unsupported_bitrate), requestedBitrate);
            Log.w("@@", this.videoEncoder + " bitrate range: " + videoCapabilities.getBitrateRange());
        } else {
            this.bitrateIndex = index;
            this.bitrate = requestedBitrate;
            bitrateText.setText(getResources().getStringArray(R.array.video_bitrateArray)[index]);
            PreferenceStore.getInstance(this).putInt("value_video_bitrate", bitrate);
            PreferenceStore.getInstance(this).putInt("index_video_bitrate", index);
        }
    }
    
    // Frame rate
    public void onFrameRateSelected(int index) {
        if (videoEncoder == null) {
            return;
        }
        // This local shadows the field, which is only overwritten once both checks pass.
        int frameRate = Integer.parseInt(frameRateValues[index]);
        
        // Relies on resolution being in "height x width" form, from onResolutionSelected or the
        // default set in onCreate; anything else throws.
        String[] parts = resolution.split("x");
        if (parts.length != 2) {
            throw new IllegalArgumentException();
        }
        int screenHeight = Integer.parseInt(parts[0]);
        int screenWidth = Integer.parseInt(parts[1]);
        
        if (!videoCapabilities.getSupportedFrameRates().contains(frameRate)) {
            showToast(getString(R.string.codec_unsupported_with_framerate), frameRate);
        } else if (!videoCapabilities.areSizeAndRateSupported(screenHeight, screenWidth, frameRate)) {
            showToast(getString(R.string.codec_unsupported_size_with_framerate), screenHeight, screenWidth, frameRate);
        } else {
            this.frameRateIndex = index;
            this.frameRate = frameRate;
            frameRateText.setText("" + frameRate);
            PreferenceStore.getInstance(this).putInt("value_video_frame", frameRate);
            PreferenceStore.getInstance(this).putInt("index_video_frame", index);
        }
    }
    
    /**
     * Both start and stop go through startService with different actions, so the service receives
     * each one as an action rather than through stopService.
     */
    public void startRecordingService() {
        Intent startIntent = new Intent(this, LorneRexService.class);
        startIntent.setAction("com.truiton.foregroundservice.action.startforeground");
        startService(startIntent);
    }
    
    public void stopRecordingService() {
        Intent stopIntent = new Intent(this, LorneRexService.class);
        stopIntent.setAction("com.truiton.foregroundservice.action.stopforeground");
        startService(stopIntent);
    }
    
    /**
     * Format arguments are applied with Locale.US only when given, so text without arguments is
     * shown unchanged. The toast is longer when the default locale's country is BR, and showing is
     * posted to the UI thread when called off the main looper.
     */
    public final void showToast(String toastText, Object... args) {
        Locale locale = Locale.getDefault();
        int length = Toast.LENGTH_SHORT;
        if (locale.getCountry().equals("BR")) {
            length = Toast.LENGTH_LONG;
        }
        final Toast toast = Toast.makeText(this, args.length == 0 ? toastText : String.format(Locale.US, toastText, args), length);
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(toast::show);
        } else {
            toast.show();
        }
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_screenrecorder);
        resolutionValues = getResources().getStringArray(R.array.video_resolutions_value);
        bitrateValues = getResources().getStringArray(R.array.video_bitratesValue);
        frameRateValues = getResources().getStringArray(R.array.video_framerates);
        
        // Defaults come from the value arrays at positions 1, 1 and 0, the same fallbacks used for
        // the stored indexes, so the frame-rate check has a resolution to parse even when the
        // stored resolution is rejected.
        resolution = resolutionValues[1];
        bitrate = Integer.parseInt(bitrateValues[1]);
        frameRate = Integer.parseInt(frameRateValues[0]);
        initViews();
        videoEncoder = PreferenceStore.getInstance(this).getString("video_encoder", null);
        // The flag is set before the encoders finish loading. Encoders are loaded again whenever
        // no stored video encoder name matches a current encoder.
        if (!PreferenceStore.getInstance(this).getBoolean("setup_screen_record", false) || findCodecByName(videoEncoder) == null) {
            PreferenceStore.getInstance(this).putBoolean("setup_screen_record", true);
            // The first AVC encoder reported becomes the chosen one and is saved; its capabilities
            // are set before the stored indexes are replayed. Resolution is replayed before frame
            // rate because the frame-rate check uses the resolution it leaves.
            CodecUtils.loadEncoders(MediaFormat.MIMETYPE_VIDEO_AVC, (codecInfos -> {
                logCodecCapabilities(codecInfos, MediaFormat.MIMETYPE_VIDEO_AVC);
                
                videoEncoder = codecInfos[0].getName();
                
                // The lookup goes through the cached encoder list, so if the reported name is not
                // there videoCapabilities stays unset.
                MediaCodecInfo codecInfo = findCodecByName(videoEncoder);
                if (codecInfo != null) {
                    MediaCodecInfo.CodecCapabilities codecCaps = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
                    videoCapabilities = codecCaps.getVideoCapabilities();
                }
                PreferenceStore.getInstance(this).putString("video_encoder", codecInfos[0].getName());
                
                onResolutionSelected(PreferenceStore.getInstance(this).getInt("index_video_res", 1));
                onBitrateSelected(PreferenceStore.getInstance(this).getInt("index_video_bitrate", 1));
                onFrameRateSelected(PreferenceStore.getInstance(this).getInt("index_video_frame", 0));
                
            }));
            
            // The first AAC encoder is chosen and saved, and its capabilities give the stored
            // audio bitrate and sample rate.
            CodecUtils.loadEncoders(MediaFormat.MIMETYPE_AUDIO_AAC, codecInfos -> {
                logCodecCapabilities(codecInfos, MediaFormat.MIMETYPE_AUDIO_AAC);
                
                audioEncoder = codecInfos[0].getName();
                PreferenceStore.getInstance(this).putString("audio_encoder", codecInfos[0].getName());
                PreferenceStore.getInstance(this).putString("audio_encoder", audioEncoder);
                final MediaCodecInfo.CodecCapabilities codecCaps = codecInfos[0].getCapabilitiesForType(MediaFormat.MIMETYPE_AUDIO_AAC);
                storeAudioBitrate(codecCaps);
                storeAudioSampleRate(codecCaps);
                
            });
            
            
        } else {
            // The stored encoder was found, so its capabilities are restored without loading
            // encoders; the audio settings saved during the earlier setup are left as they are.
            MediaCodecInfo codecInfo = findCodecByName(videoEncoder);
            if (codecInfo != null) {
                MediaCodecInfo.CodecCapabilities codecCaps = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
                videoCapabilities = codecCaps.getVideoCapabilities();
            }
            onResolutionSelected(PreferenceStore.getInstance(this).getInt("index_video_res", 1));
            onBitrateSelected(PreferenceStore.getInstance(this).getInt("index_video_bitrate", 1));
            onFrameRateSelected(PreferenceStore.getInstance(this).getInt("index_video_frame", 0));
        }
    }
}
