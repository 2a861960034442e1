package com.alibaba.security.biometrics.service.model.detector;

/** The kind of detection a detector (w) runs. */
public enum ABDetectType {
}
