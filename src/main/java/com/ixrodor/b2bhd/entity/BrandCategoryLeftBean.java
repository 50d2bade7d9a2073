/*
 * Brand page reply whose data pairs one brand, an IndexBrandsBean.BrandOne, with first-level
 * categories of type CategoryLeftBean.CategoryLefOne; all of these start null.
 */
package com.ixrodor.b2bhd.entity;

import java.util.List;

import com.ixrodor.b2bhd.entity.CategoryLeftBean.CategoryLefOne;
import com.ixrodor.b2bhd.entity.IndexBrandsBean.BrandOne;

/***
 * 品牌->分类数据展示
 */
public class BrandCategoryLeftBean {
    public String msg = "";
    public String code = "";
    public BrandCategoryLeft data;
    public String time = "";

    public static class BrandCategoryLeft{
        public BrandOne brand;
        public List<CategoryLefOne> C1List;
    }

}
