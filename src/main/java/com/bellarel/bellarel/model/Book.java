/*
 * Mutable record for one book: its catalog numbers, PDF field, texts, author and publisher names,
 * version counters, sort key, resource id, page position and count, and favorite details. Because
 * it extends LibraryItem, a Book can be passed wherever a LibraryItem is expected. Every accessor
 * is a plain get or set with no validation. Until they are set, int fields read 0, strings read
 * null and addBook reads false.
 */
package com.bellarel.bellarel.model;

public class Book extends LibraryItem {

    /**
     * This id is held as a String, unlike the numeric ids below, so an unset value is null rather
     * than 0.
     */
    private String downloadID;
    private int mjbn;
    private String pdf;
    private int mjan;
    private String lang;
    private String description;
    /**
     * AdapterListBooks shows this as the second line of each row; a null value leaves that text
     * view empty.
     */
    private String authorName;
    private int mjbt;
    private int mjcn;
    private int version;
    private int sortKey;
    private int resourceID;
    /**
     * This is kept separately from version, and nothing in this class relates the two.
     */
    private int rowVersion;
    private String publisherName;
    private int pageNo;
    private int pageCount;
    private int mjpn;
    private boolean addBook;
    /**
     * Like every int field here, this reads 0 until it is set.
     */
    private int favoriteID;
    private String favTitle;

    public String getDownloadID() {
        return downloadID;
    }

    public void setDownloadID(String downloadID) {
        this.downloadID = downloadID;
    }

    public int getMJBN() {
        return mjbn;
    }

    public void setMJBN(int mjbn) {
        this.mjbn = mjbn;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public int getMJAN() {
        return mjan;
    }

    public void setMJAN(int mjan) {
        this.mjan = mjan;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public int getMJBT() {
        return mjbt;
    }

    public void setMJBT(int mjbt) {
        this.mjbt = mjbt;
    }

    public int getMJCN() {
        return mjcn;
    }

    public void setMJCN(int mjcn) {
        this.mjcn = mjcn;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getSortKey() {
        return sortKey;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    public int getResourceID() {
        return resourceID;
    }

    public void setResourceID(int resourceID) {
        this.resourceID = resourceID;
    }

    public int getRowVersion() {
        return rowVersion;
    }

    public void setRowVersion(int rowVersion) {
        this.rowVersion = rowVersion;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getMJPN() {
        return mjpn;
    }

    public void setMJPN(int mjpn) {
        this.mjpn = mjpn;
    }

    public boolean isAddBook() {
        return addBook;
    }

    public void setAddBook(boolean addBook) {
        this.addBook = addBook;
    }

    public int getFavoriteID() {
        return favoriteID;
    }

    public void setFavoriteID(int favoriteID) {
        this.favoriteID = favoriteID;
    }

    public String getFavTitle() {
        return favTitle;
    }

    public void setFavTitle(String favTitle) {
        this.favTitle = favTitle;
    }
}
