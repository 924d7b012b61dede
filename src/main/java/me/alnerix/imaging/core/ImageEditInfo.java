/*
 * Holds one image's source path, caption and saved-output path. The getters return an empty string
 * in place of null, and savePath stays unset until setSavePath is called.
 */
package me.alnerix.imaging.core;

public class ImageEditInfo {
  private String savePath;
  private String filePath;
  private String caption;
  public ImageEditInfo(String filePath,String caption){
    this.filePath = filePath;
    this.caption = caption;
  }

  public String getFilePath() {
    return filePath==null?"":filePath;
  }

  public String getSavePath() {
    return savePath==null?"":savePath;
  }

  public void setSavePath(String savePath) {
    this.savePath = savePath;
  }

  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }

  public String getCaption() {
    return caption==null?"":caption;
  }

  public void setCaption(String caption) {
    this.caption = caption;
  }

  @Override
  public String toString() {
    return "ImageEditInfo{" +
        "filePath='" + filePath + '\'' +
        ", caption='" + caption + '\'' +
        ", savePath='" + savePath + '\'' +
        '}';
  }
}
