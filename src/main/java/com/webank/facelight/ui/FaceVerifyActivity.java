package com.webank.facelight.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.webank.facelight.R;
import com.webank.facelight.ui.fragment.FaceCameraFragment;

/** The verification screen: it shows the fragment of the verification's mode. */
public class FaceVerifyActivity extends Activity {
    /** The Intent extra with the FaceVerifyStatus.Mode. */
    public static final String VERIFY_MODE = "verifyMode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setId(R.id.wbcf_fragment_container);
        setContentView(root);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.wbcf_fragment_container, new FaceCameraFragment()).commit();
        }
    }
}
