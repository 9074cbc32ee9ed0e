/*
 * Holds a full image path paired with its thumbnail path, both fixed at construction; the adapter
 * decodes imagePath.
 */
package com.ixdario.philipstvapp.ambilight;

public final class GalleryItem
{
    final String imagePath;
    final String thumbnailPath;

    public GalleryItem(String imagePath, String thumbnailPath)
    {
        this.imagePath = imagePath;
        this.thumbnailPath = thumbnailPath;
    }
}
