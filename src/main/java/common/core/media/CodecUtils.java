package common.core.media;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * The device's encoders from MediaCodecList, and readable names of MediaCodecInfo constants.
 */
public class CodecUtils {

    public interface Callback {
        void onResult(MediaCodecInfo[] codecInfos);
    }

    /**
     * The encoders that support mimeType, in the order the codec list gives them.
     */
    public static MediaCodecInfo[] getEncoders(String mimeType) {
        ArrayList<MediaCodecInfo> encoders = new ArrayList<>();
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) continue;
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    encoders.add(info);
                    break;
                }
            }
        }
        return encoders.toArray(new MediaCodecInfo[0]);
    }

    /**
     * Hands the encoders of mimeType to the callback on the main thread, after the current work
     * there.
     */
    public static void loadEncoders(final String mimeType, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(getEncoders(mimeType)));
    }

    public static String profileLevelToString(MediaCodecInfo.CodecProfileLevel profileLevel) {
        return constantName(MediaCodecInfo.CodecProfileLevel.class, "AVCProfile", profileLevel.profile) + "-"
                + constantName(MediaCodecInfo.CodecProfileLevel.class, "AVCLevel", profileLevel.level);
    }

    public static String colorFormatToString(int colorFormat) {
        return constantName(MediaCodecInfo.CodecCapabilities.class, "COLOR_", colorFormat);
    }

    /**
     * The name of the first public static int field of type that starts with prefix and holds
     * value, or the value in hex when none does.
     */
    public static String constantName(Class<?> type, String prefix, int value) {
        for (Field field : type.getFields()) {
            try {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class
                        && field.getName().startsWith(prefix) && field.getInt(null) == value) {
                    return field.getName();
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        return "0x" + Integer.toHexString(value);
    }
}
