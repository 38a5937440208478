package com.lordavia.commonapi.entiy;

import java.io.Serializable;

/**
 * The answer to a new feedback ticket.
 */
public class NewRepairResult implements Serializable {
}
