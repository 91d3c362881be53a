package uts.sdk.modules.xtfMqtt

import io.dcloud.uts._uA
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uts.sdk.modules.Page
import java.util.UUID
import java.util.concurrent.TimeUnit

/** Runs against the MQTT broker at the mqtt.url setting (mosquitto on loopback). */
@RunWith(RobolectricTestRunner::class)
class MqttControlByJsTest {
    private val brokerUrl = System.getProperty("mqtt.url", "tcp://127.0.0.1:1883")
    private val prefix = "test/" + UUID.randomUUID() + "/"
    private val clients = mutableListOf<MqttControlByJs>()

    /** Connects as the page would, with no username or password, and checks what connectSuccess reports. */
    private fun connect(page: Page, clientId: String = UUID.randomUUID().toString(), host: String = brokerUrl,
                        success: Boolean = true, vararg topics: String,
                        change: MqttOptJSONObject.() -> Unit = {}): MqttControlByJs {
        val control = MqttControlByJs()
        clients.add(control)
        control.connectByJs(MqttOptJSONObject().apply {
            this.host = host
            this.clientId = clientId
            willTopic = prefix + "will"
            willMsg = "gone"
            willQos = 1
            topic = _uA(*topics)
            qos = _uA<Number>(*Array(topics.size) { 1 })
            cleanSession = true
            automaticReconnect = false
            keepAliveInterval = 30
            connectionTimeout = 5
            connectSuccess = page.callback("connectSuccess")
            connectLost = page.callback("connectLost")
            messageArrived = page.callback("messageArrived")
            deliveryComplete = page.callback("deliveryComplete")
            change()
        })
        assertEquals(listOf("connectSuccess", success), page.next())
        return control
    }

    @After
    fun tearDown() = clients.forEach { it.disconnectByJs() }

    @Test
    fun connectSubscribesTheTopicsAndReportsSuccess() {
        val page = Page()
        assertTrue(connect(page, topics = arrayOf(prefix + "a")).isConnectedByJs())
        connect(Page(), host = "tcp://127.0.0.1:1", success = false, topics = arrayOf(prefix + "a"))
        // Only qos or only topics given: the missing one counts as empty.
        connect(Page()) { topic = null }
        connect(Page(), success = false, topics = arrayOf(prefix + "a")) { qos = null }
    }

    @Test
    fun publishedMessageReachesTheSubscriber() {
        val subscriber = Page()
        connect(subscriber, topics = arrayOf(prefix + "a"))
        val publisher = Page()
        val sender = connect(publisher, topics = arrayOf(prefix + "unused"))

        sender.publishByJs(prefix + "a", "hello 你好", 1, false)
        assertEquals(listOf("messageArrived", prefix + "a", "hello 你好"), subscriber.next())
        assertEquals(listOf("deliveryComplete"), publisher.next())
    }

    @Test
    fun subscribeAndUnsubscribeChangeWhatArrives() {
        val page = Page()
        val control = connect(page, topics = arrayOf(prefix + "a"))
        control.subscribeByJs(_uA(prefix + "b"), _uA<Number>(0), page.callback("subscribed"))
        assertEquals(listOf("subscribed", true), page.next())
        control.publishByJs(prefix + "b", "on b", 0, false)
        assertEquals(listOf("messageArrived", prefix + "b", "on b"), page.nextOf("messageArrived"))

        control.unsubscribeByJs(prefix + "b", page.callback("unsubscribed"))
        assertEquals(listOf("unsubscribed", true), page.nextOf("unsubscribed"))
        control.publishByJs(prefix + "b", "not heard", 0, false)
        control.publishByJs(prefix + "a", "on a", 0, false)
        assertEquals(listOf("messageArrived", prefix + "a", "on a"), page.nextOf("messageArrived"))
    }

    @Test
    fun disconnectAndLostConnection() {
        val watcher = Page()
        connect(watcher, topics = arrayOf(prefix + "will"))

        val page = Page()
        val clientId = UUID.randomUUID().toString()
        val control = connect(page, clientId, topics = arrayOf(prefix + "a"))
        // The broker drops the first connection when another one takes over its client id.
        val takeover = Page()
        val other = connect(takeover, clientId, topics = arrayOf(prefix + "a"))
        assertEquals(listOf("connectLost"), page.nextOf("connectLost"))
        assertFalse(control.isConnectedByJs())
        assertEquals(listOf("messageArrived", prefix + "will", "gone"), watcher.nextOf("messageArrived"))

        other.disconnectByJs()
        val deadline = System.currentTimeMillis() + 10_000
        while (other.isConnectedByJs() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertFalse(other.isConnectedByJs())
        assertNull(takeover.events.poll(500, TimeUnit.MILLISECONDS))
    }
}
