package com.lordavia.commonapi.entiy;

import java.io.Serializable;

/**
 * One of the user's feedback tickets in the list.
 */
public class RepairHistoryBean implements Serializable {
}
