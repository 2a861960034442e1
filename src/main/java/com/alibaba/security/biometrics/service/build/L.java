package com.alibaba.security.biometrics.service.build;

/** The listener a detector (w) reports to. */
public interface L {
}
