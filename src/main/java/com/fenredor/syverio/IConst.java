/*
 * Key names for parameter data. GameSDK implements this interface, so it and its subclasses can
 * use these names without qualification.
 */
package com.fenredor.syverio;

/**
 * 
 * @ClassName: IConst
 * @Description: 参数名常量
 */
public interface IConst {
    public static final String PRODUCT_ID = "productId";
    public static final String BALANCE = "balance";
    public static final String PRODUCT_DEC = "productDec";
    public static final String PRODUCT_NAME = "productName";
    public static final String PRICE = "price";
    public static final String AMOUNT = "amount";
    public static final String CURRENCY_NAME = "currencyName";
    public static final String SERVER_ID = "serverId";
    public static final String SERVER_NAME = "serverName";
    public static final String ROLE_ID = "roleId";
    public static final String ROLE_NAME = "roleName";
    public static final String UID = "uId";
    public static final String CUSTOM_INFO = "customInfo";
    /**
     * ACCOUNT_Id and ACCOUNT_ID differ only in the case of the last letter ("accountId" versus
     * "accountID"). Key lookups are case-sensitive, so use whichever one the other side reads.
     */
    public static final String ACCOUNT_Id = "accountId";
    public static final String ACCOUNT_ID = "accountID";
    public static final String PRICE_TITLE = "priceTitle";

}
