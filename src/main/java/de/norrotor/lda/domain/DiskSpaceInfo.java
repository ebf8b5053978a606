/*
 * Plain holder for a named disk's free and total space, where -1 in either count means the value
 * has not been set.
 */
package de.norrotor.lda.domain;

public class DiskSpaceInfo {
  private long free = -1;
  private String name;
  private long total = -1;

  public long getFree() {
    return free;
  }

  public String getName() {
    return name;
  }

  public long getTotal() {
    return total;
  }

  public void setFree(long free) {
    this.free = free;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setTotal(long total) {
    this.total = total;
  }

}
