/*
 * Lombok data holder of a method's name, parameter list and accesses; name and params reject null,
 * while accesses may stay null.
 */
package com.alibaba.jvm.sandbox.core.eventwatcher.query;

import java.util.List;

import lombok.Data;
import lombok.NonNull;

/**
 * 可监控的方法描述
 *
 */
@Data
public class MethodProfile {

    @NonNull
    private String methodName;
    @NonNull
    private List<String> params;
    private Integer accesses;
}
