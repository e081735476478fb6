/*
 * Creates the Thai address proxy on WebAppServer's Retrofit, sharing its base URL and timeouts.
 */
package net.evvotec.app.dltvelearning.webapi.base

object ThaiAddressServer {
    fun createThaiAddressService(): ThaiAddressServiceInterface {
        return WebAppServer.createService(ThaiAddressServiceInterface::class.java)
    }
}
