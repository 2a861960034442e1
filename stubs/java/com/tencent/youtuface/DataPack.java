// Stand-in for the Youtu face liveness library (not served by any registry): a small working
// replacement; this is the liveness data that goes up with the compare request.
package com.tencent.youtuface;

import java.util.ArrayList;
import java.util.List;

/** Per liveness frame: the face's mean brightness and its box (left, top, right, bottom). */
public class DataPack {
    public final List<Integer> faceBrightness = new ArrayList<>();
    public final List<int[]> faceBoxes = new ArrayList<>();
    public int frameWidth;
    public int frameHeight;

    /** The mean of the faces' brightness. */
    public int meanBrightness() {
        int sum = 0;
        for (int brightness : faceBrightness) {
            sum += brightness;
        }
        return faceBrightness.isEmpty() ? 0 : sum / faceBrightness.size();
    }
}
