package unnamed;

import android.content.Context;

import java.lang.reflect.Field;

/** Drops the sticker history singleton, so the next use reads the saved history afresh. */
public final class HistoryReset {
    private HistoryReset() {
    }

    public static HistoryManager reload(Context context) throws Exception {
        // This depends on the private static field keeping the name "instance". Clearing it makes
        // getInstance build a new manager.
        Field instance = HistoryManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return HistoryManager.getInstance(context);
    }
}
