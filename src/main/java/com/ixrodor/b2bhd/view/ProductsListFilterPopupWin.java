package com.ixrodor.b2bhd.view;

import android.widget.PopupWindow;

// 产品列表筛选PopupWindow
public class ProductsListFilterPopupWin extends PopupWindow {
}
