package com.syratec.repo.model;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stand-in for the outside repository library's social account of a contact (not served by any registry), read from an
 * author_account row.
 */
public class AuthorAccount {
    private final String authorId;
    private final String accountType;
    private final String account;

    public AuthorAccount(ResultSet rs) throws SQLException {
        authorId = rs.getString("author_id");
        accountType = rs.getString("account_type");
        account = rs.getString("account");
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getAccount() {
        return account;
    }
}
