/*
 * Unchecked exception carrying an integer code; errorMsg also becomes its message.
 */
package com.syvonex.core.networking

class HttpException(val errorCode: Int, val errorMsg: String) : RuntimeException(errorMsg) {


}
