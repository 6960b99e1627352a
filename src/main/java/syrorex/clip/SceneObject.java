package syrorex.clip;

import syrorex.Container;
import syrorex.Traversable;

public abstract class SceneObject extends Transform implements Traversable {
  protected Container container;


  public Container getContainer() {
    return container;
  }

  public abstract void render();


  /**
   * Records the owning container; MeshModel.render casts it to Renderer.
   */
  public void accept(Container container) {
    this.container = container;
  }
}
