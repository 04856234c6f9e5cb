package code.network.serialization

/**
 * The app's serializer binding (BaseAppModule.provideSerializer). Nothing reads it yet, so it
 * declares no members.
 */
interface Serializer
