package app.gl.kit.core

/**
 * A GL object that is made current (bound) for use and unbound after.
 */
interface Bindable {
    fun bind()

    fun unbind()
}
