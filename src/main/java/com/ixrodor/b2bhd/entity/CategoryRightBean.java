/*
 * Category reply two levels deep: each entry has a name, an id and a C3List of items that also
 * carry an image and a link; the lists start null.
 */
package com.ixrodor.b2bhd.entity;

import java.util.List;

/***
 * 分类 数据展示
 */
public class CategoryRightBean {

    public String code = "";
    public String msg = "";
    public List<CategoryRightOne> data;

    public static class CategoryRightOne{
        public String Name = "" ;
        public String CategoryId = "" ;
        public List<CategoryRightInner> C3List;
    }

    public static class CategoryRightInner{
        public String ImageUrl = "" ;
        public String CategoryId = "" ;
        public String Name = "" ;
        public String LinkUrl = "" ;
    }
}
