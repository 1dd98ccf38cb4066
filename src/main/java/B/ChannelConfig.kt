package B

/**
 * What a notification channel is made of.
 */
data class ChannelConfig(
    val id: String,
    val name: String,
    val description: String,
    val importance: Int
)
