/*
 * Plain holder for an app update entry: version, link, notes, force flag, md5 and size.
 */
package com.galtenor.kxqp.ui.data.model;

public class UpdateInfo {
    public int vercode;
    public String vername;
    public String link;
    public String upd_content;
    public int force;
    public String md5;
    // 安装包大小
    public long size;
}
