/*
 * Declares objects that can render themselves and accept a Container.
 */
package syrorex;

public interface Traversable
{
    public void render();

    public void accept(Container container);
}
