package com.calsatra.android.config;

/** Product id sent with every statistics upload. */
public class ProductConfig {
    public static int productId;
}
