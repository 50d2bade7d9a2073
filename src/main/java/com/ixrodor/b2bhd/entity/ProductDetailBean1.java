/*
 * Pairs a TypeName with a list of ProductDetailBean2 rows, grouping the rows under one type. Both
 * fields start null, and the setter keeps the caller's list reference.
 */
package com.ixrodor.b2bhd.entity;

import java.util.List;

@SuppressWarnings("ALL")
public class ProductDetailBean1 {

    private String TypeName;
    private List<ProductDetailBean2> productDetailBean2List;

    public String getTypeName() {
        return TypeName;
    }

    public void setTypeName(String typeName) {
        TypeName = typeName;
    }

    public List<ProductDetailBean2> getProductDetailBean2List() {
        return productDetailBean2List;
    }

    public void setProductDetailBean2List(List<ProductDetailBean2> productDetailBean2List) {
        this.productDetailBean2List = productDetailBean2List;
    }

}
