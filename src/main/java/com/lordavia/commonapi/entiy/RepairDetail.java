package com.lordavia.commonapi.entiy;

import java.io.Serializable;

/**
 * A feedback ticket with its messages.
 */
public class RepairDetail implements Serializable {
    private String id;
    private int issue_type;
    private String issue_content;
    private int status;
    private String created_at;

    public String getId() {
        return id;
    }

    public int getIssue_type() {
        return issue_type;
    }

    public String getIssue_content() {
        return issue_content;
    }

    public int getStatus() {
        return status;
    }

    public String getCreated_at() {
        return created_at;
    }
}
