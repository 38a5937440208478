package com.lordavia.commonapi.entiy;

import java.io.Serializable;

/**
 * The answer to an image check.
 */
public class ToutiaoResponse implements Serializable {
}
