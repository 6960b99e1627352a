package syrorex;

public interface Traversable
{
    public void reset();

    public void accept(Container container);
}
