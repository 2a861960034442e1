package app.gl.kit.core

/**
 * Runs GL work with a resource bound, and unbinds it afterwards even when the work throws.
 */
object ResourceCleaner {
    inline fun <T : Bindable, R> use(resource: T, block: (T) -> R): R {
        resource.bind()
        try {
            return block(resource)
        } finally {
            resource.unbind()
        }
    }
}
