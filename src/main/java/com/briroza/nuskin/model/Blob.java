/*
 * Holds the result of a file upload: the storage key, the returned url, the catalog that, joined
 * with the file name, gives the server-side name, and the account. Every field has a plain getter
 * and setter, and none of them checks its value.
 */
package com.briroza.nuskin.model;

public class Blob {
    /**
     * The constructors do not apply this default, so the no-argument constructor leaves the boxed
     * id null.
     */
    public static final int DEFAULT_ID = 1;
    private Long id;
    /**上传成功的dfs得到的key*/
    private String blobKey;
    /**上传成功的url，没什么用*/
    private String blobUrl;
    /**目录，这个加上文件名为服务器原名*/
    private String blobCatalog;
    /**账号*/
    private String blobAccount;

    public Blob() {
    }

    public Blob(Long id) {
        this.id = id;
    }

    public Blob(Long id, String blobKey, String blobUrl, String blobCatalog, String blobAccount) {
        this.id = id;
        this.blobKey = blobKey;
        this.blobUrl = blobUrl;
        this.blobCatalog = blobCatalog;
        this.blobAccount = blobAccount;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBlobKey() {
        return blobKey;
    }

    public void setBlobKey(String blobKey) {
        this.blobKey = blobKey;
    }

    public String getBlobUrl() {
        return blobUrl;
    }

    public void setBlobUrl(String blobUrl) {
        this.blobUrl = blobUrl;
    }

    public String getBlobCatalog() {
        return blobCatalog;
    }

    public void setBlobCatalog(String blobCatalog) {
        this.blobCatalog = blobCatalog;
    }

    public String getBlobAccount() {
        return blobAccount;
    }

    public void setBlobAccount(String blobAccount) {
        this.blobAccount = blobAccount;
    }
}
