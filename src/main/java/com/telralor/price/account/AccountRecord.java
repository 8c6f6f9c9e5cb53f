/*
 * Maps one row of the login_accountinfo table for ORMLite: a recent account with its id, password,
 * header and nickname. LoginManager writes these rows through createOrUpdate and deleteById and
 * reads them back with a raw query.
 */
package com.telralor.price.account;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "login_accountinfo")
public class AccountRecord {
    /**
     * The field annotations use these public column names, so renaming a constant renames its
     * column.
     */
    public static final String COLUMN_ACCOUNT_ID = "accountid";
    public static final String COLUMN_PASSWORD = "password";
    public static final String COLUMN_USER_HEADER = "userheader";
    public static final String COLUMN_NICKNAME = "nickname";

    /**
     * The account id is the primary key, so saving the same id replaces its row. useGetSet makes
     * ORMLite go through the accessors below.
     */
    @DatabaseField(id = true, columnName = COLUMN_ACCOUNT_ID, useGetSet = true)
    private String accountId;
    @DatabaseField(columnName = COLUMN_PASSWORD, useGetSet = true)
    private String password;
    @DatabaseField(columnName = COLUMN_USER_HEADER, useGetSet = true)
    private String userHeader;
    @DatabaseField(columnName = COLUMN_NICKNAME, useGetSet = true)
    private String nickname;

    public String getAccountId() {
        return accountId;
    }

    public String getPassword() {
        return password;
    }

    public String getUserHeader() {
        return userHeader;
    }

    public String getNickname() {
        return nickname;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserHeader(String userHeader) {
        this.userHeader = userHeader;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

}
