// Stand-in for Play services' certificate-data stub (ICertData.Stub)
package n1;

public abstract class i1_2 implements j1_2 {
}
