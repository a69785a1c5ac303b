/*
 * Endpoint URLs, each formed by appending a path to Api.BaseUrl and fixed when the interface is
 * first loaded.
 */
package sybeto.huozhu.ep;

import sybeto.huozhu.core.net.Api;

public interface MainApi{
    String URL_IS_MESSAGE = Api.BaseUrl+"message";//有无消息
    String URL_GET_USERINFO = Api.BaseUrl+"getPersonInfo";
    String messageList = Api.BaseUrl+"messageList";
    String URL_ENTERPRISE_STATUS = Api.BaseUrl+"getEnterprise";
    String URL_SAVE_RID = Api.BaseUrl+"saveJpushRegid";
}
