package com.alibaba.security.biometrics.service.model.detector;

/** One frame of face detection that a detector (w) collects. */
public class ABFaceFrame {
}
