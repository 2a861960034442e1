// Stand-in for Tencent's VAP animation player (a video renderer that no registry serves): it reads
// the frame count and rate from a VAP file's vapc box and shows one frame index at a time.
package com.tencent.vap;

import android.content.Context;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Shows the frames of one VAP animation file. */
public class VapRenderer extends View {
    private int frames;
    private int fps;
    private int frame = -1;

    public VapRenderer(Context context) {
        super(context);
    }

    /** Opens file and answers its frame count; IOException when it holds no VAP config. */
    public int open(File file) throws IOException {
        byte[] data = Files.readAllBytes(file.toPath());
        String text = new String(data, StandardCharsets.ISO_8859_1);
        int type = text.indexOf("vapc");
        if (type < 4) {
            throw new IOException("no vapc box in " + file);
        }
        int size = ByteBuffer.wrap(data, type - 4, 4).getInt();
        try {
            JSONObject info = new JSONObject(new String(data, type + 4, size - 8, StandardCharsets.UTF_8))
                    .getJSONObject("info");
            frames = info.getInt("f");
            fps = info.getInt("fps");
        } catch (JSONException | IndexOutOfBoundsException e) {
            throw new IOException("bad vapc box in " + file, e);
        }
        return frames;
    }

    /** The frames per second of the open file. */
    public int getFps() {
        return fps;
    }

    /** Shows frame index of the open file. */
    public void load(int index) {
        frame = index;
        invalidate();
    }

    /** Clears the view and drops the open file. */
    public void release() {
        frame = -1;
        frames = 0;
        invalidate();
    }

    /** The frame shown, -1 when none. */
    public int getFrame() {
        return frame;
    }
}
