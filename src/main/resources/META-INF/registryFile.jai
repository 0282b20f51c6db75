# The project's operations, read by JAI.create (stubs/javax/media/jai/JAI.java).
# One operation a line: the name it is created by (case does not matter), then the class of its
# factory (a java.awt.image.renderable.RenderedImageFactory with a public no-argument constructor).
BlobContour                  org.elrito.img.op.binary.BlobContourDescriptor
BorderKill                   org.elrito.img.op.binary.BorderKillDescriptor
Distance                     org.elrito.img.op.binary.DistanceDescriptor
DistanceMarkers              org.elrito.img.op.binary.DistanceMarkersDescriptor
HolesFill                    org.elrito.img.op.binary.HolesFillDescriptor
MarkerFactory                org.elrito.img.op.binary.MarkerFactoryDescriptor
ReconstructByMarker          org.elrito.img.op.binary.ReconstructByMarkerDescriptor
BlackTopHat                  org.elrito.img.op.morph.BlackTopHatDescriptor
Close                        org.elrito.img.op.morph.CloseDescriptor
DilateGray                   org.elrito.img.op.morph.DilateGrayDescriptor
ErodeGray                    org.elrito.img.op.morph.ErodeGrayDescriptor
ExternalGradient             org.elrito.img.op.morph.ExternalGradientDescriptor
InternalGradient             org.elrito.img.op.morph.InternalGradientDescriptor
MorphDilate                  org.elrito.img.op.morph.MorphDilateDescriptor
MorphErode                   org.elrito.img.op.morph.MorphErodeDescriptor
Open                         org.elrito.img.op.morph.OpenDescriptor
WhiteTopHat                  org.elrito.img.op.morph.WhiteTopHatDescriptor
BackgroundConstruct          org.elrito.img.op.seg.BackgroundConstructDescriptor
BackgroundSubstract          org.elrito.img.op.seg.BackgroundSubstractDescriptor
ConvertHLS2RGB               org.elrito.img.op.seg.ConvertHLS2RGBDescriptor
ConvertRGB2HLS               org.elrito.img.op.seg.ConvertRGB2HLSDescriptor
GrainCutting                 org.elrito.img.op.seg.GrainCuttingDescriptor
KMeansCluster                org.elrito.img.op.seg.KMeansClusterDescriptor
Kuwahara                     org.elrito.img.op.seg.KuwaharaDescriptor
LoadImage                    org.elrito.img.op.seg.LoadImageDescriptor
ConvertToHLS                 org.elrito.img.op.test.ConvertToHLSDescriptor
FormatBlob                   org.elrito.img.op.test.FormatBlobDescriptor
LabelBlob                    org.elrito.img.op.test.LabelBlobDescriptor
Mask                         org.elrito.img.op.test.MaskDescriptor
SortLabelBlob                org.elrito.img.op.test.SortLabelBlobDescriptor
UpdateBlobLabel              org.elrito.img.op.test.UpdateBlobLabelDescriptor
WatershedFromMarkers         org.elrito.img.op.watershed.WatershedFromMarkersDescriptor
WatershedFromMarkersUntiled  org.elrito.img.op.watershed.WatershedFromMarkersUntiledDescriptor
