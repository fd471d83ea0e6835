/*
 * Robolectric tests for the screen-recorder settings screen run against a fake codec list with one
 * AVC video encoder and one AAC audio encoder. The ranges declared by those encoders decide which
 * choices the screen accepts. setUp registers both encoders before the activity is built; open()
 * builds it and idles the looper; choose() clicks a row and picks an item from the list in the
 * AlertDialog that opens. The tests check the stored preference keys, the texts shown and the
 * toast shown for each refused value.
 */
package com.lornerex.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

import com.easy.assistive.touch.R;
import com.lornerex.service.LorneRexService;

import common.core.media.CodecUtils;
import common.core.prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class MainSettingActivityTest {
    PreferenceStore store;

    /**
     * Colour formats and a High profile at level 4.1 are added only when colour formats are given,
     * which is the video encoder's case. The audio encoder gets only its media format.
     */
    static void addEncoder(String name, MediaFormat format, int... colorFormats) {
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder
                .newBuilder().setMediaFormat(format).setIsEncoder(true);
        if (colorFormats.length > 0) {
            capabilities.setColorFormats(colorFormats).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{
                    profileLevel(MediaCodecInfo.CodecProfileLevel.AVCProfileHigh, MediaCodecInfo.CodecProfileLevel.AVCLevel41)});
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true)
                .setCapabilities(capabilities.build()).build());
    }

    static MediaCodecInfo.CodecProfileLevel profileLevel(int profile, int level) {
        MediaCodecInfo.CodecProfileLevel profileLevel = new MediaCodecInfo.CodecProfileLevel();
        profileLevel.profile = profile;
        profileLevel.level = level;
        return profileLevel;
    }

    @Before
    public void setUp() {
        // With sizes up to 1280x1280, bit rates up to 10,000,000 and at most 30 fps, the 1080p, 16
        // Mbps and 60 fps choices are refused while 720p, 8 Mbps and 30 fps pass.
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
        video.setString("size-range", "64x64-1280x1280");
        video.setString("alignment", "1x1");
        video.setString("bitrate-range", "1-10000000");
        video.setString("frame-rate-range", "1-30");
        addEncoder("test.avc.encoder", video, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        // Against these audio ranges, first open is expected to store 48000 for both the audio bit
        // rate and the sample rate.
        audio.setString("bitrate-range", "8000-96000");
        audio.setString("sample-rate-ranges", "8000,16000,48000");
        addEncoder("test.aac.encoder", audio);
        store = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
    }

    MainSettingActivity open() {
        MainSettingActivity activity = Robolectric.buildActivity(MainSettingActivity.class).setup().get();
        // The looper is idled so work posted during setup has run before any check.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String text(MainSettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void choose(MainSettingActivity activity, int container, int index) {
        activity.findViewById(container).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The list item is clicked through the shadow, and the looper is idled so the posted
        // handling finishes.
        shadowOf(dialog.getListView()).performItemClick(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstOpenStoresTheEncodersAndAudioSettingsAndShowsTheDefaults() {
        MainSettingActivity activity = open();
        assertEquals("test.avc.encoder", store.getString("video_encoder", null));
        assertEquals("test.aac.encoder", store.getString("audio_encoder", null));
        assertEquals(48000, store.getInt("value_audio_bit_rate", 0));
        assertEquals(48000, store.getInt("value_audio_rate", 0));
        assertEquals("720p", text(activity, R.id.tv_resolution));
        assertEquals("8 Mbps", text(activity, R.id.tv_quality));
        assertEquals("30", text(activity, R.id.tv_fps));
        // The default save folder is "Screen Recorder" under the public Movies directory.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/Screen Recorder",
                text(activity, R.id.save_tv_second));
    }

    @Test
    public void aStoredEncoderThatNoLongerExistsIsReplacedByACurrentOne() {
        // setup_screen_record marks setup as already done while the stored encoder name matches no
        // registered codec. Opening the screen must swap in test.avc.encoder, and a later choice
        // must still work.
        store.putBoolean("setup_screen_record", true);
        store.putString("video_encoder", "removed.avc.encoder");
        MainSettingActivity activity = open();
        assertEquals("test.avc.encoder", store.getString("video_encoder", null));
        choose(activity, R.id.resolution_container, 2);
        assertEquals("480p", text(activity, R.id.tv_resolution));
    }

    @Test
    public void aSupportedChoiceIsStoredAndShownAndAnUnsupportedOneKeepsTheOldValue() {
        MainSettingActivity activity = open();
        choose(activity, R.id.resolution_container, 0);
        // Index 0 is 1080p, wider than 1280 allows, so a toast appears and 720p stays. Index 2
        // (480p) is stored both as an index and as a size string ending in x480.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The encoder does not support a size of 1080 x "));
        assertEquals("720p", text(activity, R.id.tv_resolution));
        choose(activity, R.id.resolution_container, 2);
        assertEquals("480p", text(activity, R.id.tv_resolution));
        assertEquals(2, store.getInt("index_video_res", -1));
        assertTrue(store.getString("value_video_res", "").endsWith("x480"));

        // Index 0 asks for 16,000,000, above the 10,000,000 cap, so the stored rate stays 8000000.
        // Index 2 stores 4 Mbps.
        choose(activity, R.id.quality_container, 0);
        assertEquals("The encoder does not support a bit rate of 16000000", ShadowToast.getTextOfLatestToast());
        assertEquals(8000000, store.getInt("value_video_bitrate", 0));
        choose(activity, R.id.quality_container, 2);
        assertEquals("4 Mbps", text(activity, R.id.tv_quality));
        assertEquals(4000000, store.getInt("value_video_bitrate", 0));
        assertEquals(2, store.getInt("index_video_bitrate", -1));

        // Index 1 (60 fps) is refused against the 30 fps cap, and index 2 stores 25.
        choose(activity, R.id.fps_container, 1);
        assertEquals("The encoder does not support 60 fps", ShadowToast.getTextOfLatestToast());
        assertEquals("30", text(activity, R.id.tv_fps));
        choose(activity, R.id.fps_container, 2);
        assertEquals("25", text(activity, R.id.tv_fps));
        assertEquals(25, store.getInt("value_video_frame", 0));
        assertEquals(2, store.getInt("index_video_frame", -1));
    }

    @Test
    public void audioAsksForThePermissionAndFollowsTheAnswerAndUpFinishes() {
        MainSettingActivity activity = open();
        activity.findViewById(R.id.with_audio_container).performClick();
        // The audio row asks for RECORD_AUDIO with code 1001 and stops the service. The box stays
        // unchecked until the answer arrives.
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(LorneRexService.ACTION_STOP, shadowOf(activity).getNextStartedService().getAction());
        assertFalse(activity.audioCheckBox.isChecked());

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The permission answer is delivered directly. A grant restarts the service, checks the
        // box and stores audio_on_off; a later click turns it off again.
        activity.onRequestPermissionsResult(1001, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(LorneRexService.ACTION_START, shadowOf(activity).getNextStartedService().getAction());
        assertTrue(activity.audioCheckBox.isChecked());
        assertTrue(store.getBoolean("audio_on_off", false));

        activity.findViewById(R.id.with_audio_container).performClick();
        assertFalse(store.getBoolean("audio_on_off", true));

        activity.findViewById(R.id.up).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void audioPrefers128kAnd44100WhenTheEncoderHasThemAndCodecConstantsHaveNames() {
        MainSettingActivity activity = open();
        MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        audio.setString("bitrate-range", "8000-320000");
        audio.setString("sample-rate-ranges", "8000,44100,48000");
        MediaCodecInfo.CodecCapabilities capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(audio).setIsEncoder(true).build();
        // Given wider capabilities (up to 320000 bps and 44100 Hz offered), the store methods are
        // expected to choose 128000 and 44100.
        activity.storeAudioBitrate(capabilities);
        activity.storeAudioSampleRate(capabilities);
        assertEquals(128000, store.getInt("value_audio_bit_rate", 0));
        assertEquals(44100, store.getInt("value_audio_rate", 0));

        // CodecUtils gives names to codec constants, and joins a profile and its level with a
        // hyphen.
        assertEquals("COLOR_FormatSurface", CodecUtils.colorFormatToString(MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface));
        assertEquals("AVCProfileHigh-AVCLevel41", CodecUtils.profileLevelToString(profileLevel(
                MediaCodecInfo.CodecProfileLevel.AVCProfileHigh, MediaCodecInfo.CodecProfileLevel.AVCLevel41)));
    }
}
