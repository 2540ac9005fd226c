// Stand-in for the kale CommonAdapter library's IAdapter: an adapter whose list can be replaced.
package kale.adapter.util;

import java.util.List;

public interface IAdapter<T> {

    void setData(List<T> data);
}
