package adentity;

/**
 * An ad whose look the screen may choose.
 */
public interface StyledAdEntity {
    void setStyle(int style);
}
