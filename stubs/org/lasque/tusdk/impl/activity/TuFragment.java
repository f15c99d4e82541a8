// Stand-in for the avatar crop SDK's fragment type, named in the component callback; the
// stand-in shows no screen, so it always passes null.
package org.lasque.tusdk.impl.activity;

public class TuFragment {
}
