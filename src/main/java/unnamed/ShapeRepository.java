/*
 * Lazily created, process-wide catalog of ten shape textures, served by index through ItemCatalog.
 * The context passed to the first getInstance call is stored in every shape, and later calls
 * ignore their context argument.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ShapeRepository implements ItemCatalog{

    private List<BaseItem> shapes = new ArrayList<>();

    private static ShapeRepository instance;

    public static ShapeRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ShapeRepository(context);
        }
        return instance;
    }

    private ShapeRepository(Context context) {
        // The order here fixes the positions: S1 is at index 0 and S10 at index 9. Each shape uses
        // the same path for its icon and its image.
        this.shapes.add(createShape(context,"S1", "shape/icon/01.png", "shape/icon/01.png"));
        this.shapes.add(createShape(context,"S2", "shape/icon/02.png", "shape/icon/02.png"));
        this.shapes.add(createShape(context,"S3", "shape/icon/03.png", "shape/icon/03.png"));
        this.shapes.add(createShape(context,"S4", "shape/icon/04.png", "shape/icon/04.png"));
        this.shapes.add(createShape(context,"S5", "shape/icon/05.png", "shape/icon/05.png"));
        this.shapes.add(createShape(context,"S6", "shape/icon/06.png", "shape/icon/06.png"));
        this.shapes.add(createShape(context,"S7", "shape/icon/07.png", "shape/icon/07.png"));
        this.shapes.add(createShape(context,"S8", "shape/icon/08.png", "shape/icon/08.png"));
        this.shapes.add(createShape(context,"S9", "shape/icon/09.png", "shape/icon/09.png"));
        this.shapes.add(createShape(context,"S10", "shape/icon/10.png", "shape/icon/10.png"));
    }

    private BaseTexture createShape(Context context,String name, String iconPath, String imagePath) {
        BaseTexture shape = new BaseTexture();
        shape.setContext(context);
        // Both the icon source and the image source are BaseItem.Source.ASSERT, and each is paired
        // with the path given.
        shape.setIconSource(BaseItem.Source.ASSERT);
        shape.setImageSource(BaseItem.Source.ASSERT);
        shape.setName(name);
        shape.setIconPath(iconPath);
        shape.setImagePath(imagePath);
        return shape;
    }

    @Override
    public int getCount() {
        return this.shapes.size();
    }

    @Override
    public BaseItem getItem(int index) {
        // Valid indexes run from 0 to getCount() - 1; anything else throws
        // IndexOutOfBoundsException from the list.
        return this.shapes.get(index);
    }
}
