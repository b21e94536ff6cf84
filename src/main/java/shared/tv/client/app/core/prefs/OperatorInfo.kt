/*
 * Operator lookup that delegates to Host.getCarrier, which prefers the selected VID.
 */
package shared.tv.client.app.core.prefs

import tv.client.app.core.connect.common.Host

/** The operator (carrier) this client belongs to. */
object OperatorInfo {
    @JvmStatic
    fun getOperator(): String? = Host.getCarrier()
}
