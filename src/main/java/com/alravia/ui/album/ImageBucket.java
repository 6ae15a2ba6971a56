/*
 * Plain holder for one image bucket: a name, an image list and a count.
 */
package com.alravia.ui.album;

import java.util.List;

public class ImageBucket {
  public int count = 0;
  public String bucketName;
  public List<ImageItem> imageList;
}
