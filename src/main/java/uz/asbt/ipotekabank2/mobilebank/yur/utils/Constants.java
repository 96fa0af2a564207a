/*
 * Integer codes shared by the request classes and screens: method numbers given to request
 * constructors, result codes, operation types and one text length limit. As plain ints they give
 * no type check, so a caller can pass any number where a code is expected.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.utils;

public class Constants {
    public static final int METHOD_CHECK_BUD = 8;
    public static final int METHOD_PAY = 10;
    public static final int METHOD_SAVE_TEMPLATE = 15;
    public static final int METHOD_UPDATE_TEMPLATE = 20;
    public static final int METHOD_CHECK_POL = 19;
    public static final int METHOD_INIT_PAYMENT = 5;
    public static final int METHOD_INIT_NEW_PAYMENT = 26;
    public static final int METHOD_GET_PAY_CODE = 27;
    public static final int METHOD_GET_PURPOSE_CODE = 28;
    public static final int METHOD_GET_CARD_LIST = 34;
    public static final int METHOD_GET_CARD_DETAILS = 35;
    public static final int METHOD_ADD_REQ_RMFI = 37;
    public static final int METHOD_DEL_REQ_RMFI = 38;
    public static final int METHOD_GET_REQ_RMFI = 39;

    /**
     * Success is the only positive result code here; the other two are negative.
     */
    public static final int RESULT_CODE_OK = 1;
    public static final int RESULT_CODE_NEED_LOGOUT = -3;
    public static final int RESULT_CODE_EMPTY = -13;

    public static final int OPER_PAYMENT_ORDER = 1;
    public static final int OPER_PAYMENT_UZKARD = 102;
    public static final int OPER_PAYMENT_ORDER_BUD = 210;
    public static final int OPER_PAYMENT_ORDER_TREASURE = 384;
    public static final int OPER_386 = 386;

    /**
     * Upper bound of 80 for description text; this class only declares it and enforces nothing.
     */
    public static final int DESCRIPTION_LENGTH_LIMIT = 80;
}
