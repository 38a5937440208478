package com.lordavia.commonapi.entiy;

import java.io.Serializable;

/**
 * A feedback ticket with its messages.
 */
public class RepairDetail implements Serializable {
}
