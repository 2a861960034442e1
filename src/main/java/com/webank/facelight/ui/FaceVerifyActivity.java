/*
 * Shows the verification screen, using the action-mode fragment when the intent's mode extra is
 * ACT and the reflection-mode fragment otherwise.
 */
package com.webank.facelight.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.webank.facelight.R;
import com.webank.facelight.ui.fragment.FaceCameraFragment;
import com.webank.facelight.ui.fragment.FaceRecordFragment;

/** The verification screen: the action-mode (ACT) or the reflection-mode fragment. */
public class FaceVerifyActivity extends Activity {
    /** The Intent extra with the FaceVerifyStatus.Mode. */
    public static final String VERIFY_MODE = "verifyMode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        // The fragment transaction below finds its container by this id.
        root.setId(R.id.wbcf_fragment_container);
        setContentView(root);
        // On recreation the fragment manager restores the earlier fragment, so adding one again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            // A missing extra or any mode but ACT picks the reflection fragment.
            boolean action = getIntent().getSerializableExtra(VERIFY_MODE) == FaceVerifyStatus.Mode.ACT;
            getFragmentManager().beginTransaction().add(R.id.wbcf_fragment_container,
                    action ? new FaceRecordFragment() : new FaceCameraFragment()).commit();
        }
    }
}
