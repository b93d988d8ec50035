package com.syratec.repo.model;

import java.util.List;

/**
 * Stand-in for the outside repository library's contact (not served by any registry).
 */
public class Author {
    private String id;
    private long tenantId;
    private String email;
    private String firstName;
    private String lastName;
    private String name;
    private long vccContactId;
    private List<AuthorAccount> accounts;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTenantId() {
        return tenantId;
    }

    public void setTenantId(long tenantId) {
        this.tenantId = tenantId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getVccContactId() {
        return vccContactId;
    }

    public void setVccContactId(long vccContactId) {
        this.vccContactId = vccContactId;
    }

    public void setAccounts(List<AuthorAccount> accounts) {
        this.accounts = accounts;
    }
}
