/*
 * Fixes BaseResponse's second type argument to Throwable, leaving the result type open.
 */
package com.selnenia.cedarkiosk.threading;

public class Response<T> extends BaseResponse<T, Throwable>
{
}
