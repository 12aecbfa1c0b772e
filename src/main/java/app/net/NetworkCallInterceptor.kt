/*
 * Ends an interceptor chain by driving the exchange taken from g_2. The request goes to
 * exchange.v, and when f_2.b accepts its h() value the body is written through a sink from
 * exchange.c. A builder from exchange.q is then stamped with the request, exchange.h().s() and the
 * send and receive times. The body write is skipped when the Expect path already returned a
 * builder, and a duplex body's sink is never closed here.
 */
package app.net

import ff.u_2
import java.net.ProtocolException
import pe.d0_2
import pe.w_2
import app.net.f_2
import app.net.g_2

class NetworkCallInterceptor(
    private val forWebSocket: Boolean
) : w_2 {

    override fun intercept(chain: w_2.a_2): d0_2 {
        val realChain = chain as g_2
        val exchange = realChain.g()!!
        val request = realChain.i()
        val requestBody = request.a()
        // Taken once before anything is sent; both response builds reuse it for t() but read the
        // clock again for r().
        val sentRequestMillis = System.currentTimeMillis()

        exchange.v(request)

        // Cleared right after exchange.s() runs, which keeps that call to one.
        var invokeStartEvent = true
        var responseBuilder: d0_2.a_2? = null
        if (f_2.b(request.h()) && requestBody != null) {
            // With "Expect: 100-continue" the server answers before the body is sent
            if (ae.g_2.s(
                    "100-continue",
                    request.d("Expect"),
                    true
                )
            ) {
                exchange.f()
                // When q(true) gives null, the body is still written below; otherwise only o()
                // runs, plus n() when h().w() is false.
                responseBuilder = exchange.q(true)
                exchange.s()
                invokeStartEvent = false
            }
            if (responseBuilder == null) {
                if (requestBody.isDuplex()) {
                    exchange.f()
                    requestBody.writeTo(u_2.c(exchange.c(request, true)))
                } else {
                    // A non-duplex body is written in full and its buffered sink closed here,
                    // while the duplex sink above is left open.
                    val bufferedRequestBody = u_2.c(exchange.c(request, false))
                    requestBody.writeTo(bufferedRequestBody)
                    bufferedRequestBody.close()
                }
            } else {
                exchange.o()
                if (!exchange.h().w()) {
                    exchange.n()
                }
            }
        } else {
            exchange.o()
        }

        // e() runs unless the body exists and is duplex.
        if (requestBody == null || !requestBody.isDuplex()) {
            exchange.e()
        }

        if (responseBuilder == null) {
            // The !! throws if this read returns no builder.
            responseBuilder = exchange.q(false)!!
            if (invokeStartEvent) {
                exchange.s()
                invokeStartEvent = false
            }
        }

        var response = responseBuilder
            .s(request)
            .j(exchange.h().s())
            .t(sentRequestMillis)
            .r(System.currentTimeMillis())
            .c()

        var code = response.p()
        if (code == 100) {
            // An unrequested 100 response; read the actual response that follows
            responseBuilder = exchange.q(false)!!
            if (invokeStartEvent) {
                exchange.s()
            }
            response = responseBuilder
                .s(request)
                .j(exchange.h().s())
                .t(sentRequestMillis)
                .r(System.currentTimeMillis())
                .c()
            code = response.p()
        }

        exchange.r(response)

        // Only a 101 on an interceptor built with forWebSocket gets qe.d_2.c as its body; every
        // other response gets the body from exchange.p.
        val isWebSocketUpgrade = forWebSocket && code == 101
        response = if (isWebSocketUpgrade) {
            response
                .H()
                .b(qe.d_2.c)
                .c()
        } else {
            response
                .H()
                .b(exchange.p(response))
                .c()
        }

        if (ae.g_2.s(
                "close",
                response.W().d("Connection"),
                true
            ) ||
            ae.g_2.s(
                "close",
                d0_2.z(response, "Connection", null, 2, null),
                true
            )
        ) {
            exchange.n()
        }

        // For example, a 204 whose body p() is 10 throws, while a missing body maps to -1 and
        // passes.
        if (code == 204 || code == 205) {
            val responseBody = response.a()
            if ((responseBody?.p() ?: -1L) > 0L) {
                throw ProtocolException(
                    "HTTP $code had non-zero Content-Length: ${response.a()?.p()}"
                )
            }
        }

        return response
    }

}
