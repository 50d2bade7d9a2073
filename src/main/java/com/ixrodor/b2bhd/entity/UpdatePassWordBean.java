package com.ixrodor.b2bhd.entity;

/**
 * 修改密码的返回（SetNewPassword），同ResultBean
 */
public class UpdatePassWordBean extends ResultBean {
}
