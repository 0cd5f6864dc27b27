package com.quatalio.astros_server.miraair;

import androidx.databinding.BindingBuildInfo;

/**
 * Holder for the {@link BindingBuildInfo} annotation.
 */
@BindingBuildInfo
public class DataBindingTriggerClass {
}
