package com.alibaba.security.biometrics.service.model.params;

/** The settings a detector (w) is initialised with. */
public class ALBiometricsParams {
}
