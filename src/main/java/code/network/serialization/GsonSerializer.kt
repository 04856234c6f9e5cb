package code.network.serialization

/**
 * The Serializer implementation the component binds through GsonSerializer_Factory.
 */
class GsonSerializer : Serializer
