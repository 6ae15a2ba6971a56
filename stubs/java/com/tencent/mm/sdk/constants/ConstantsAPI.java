/*
 * Stand-in for WeChat's constants (com.tencent.mm.sdk.constants.ConstantsAPI): the kind of a pay
 * response.
 */
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
	int COMMAND_PAY_BY_WX = 5;
}
