/* Stand-in for the chip library's device header of CH32V103. */
#ifndef CH32V10X_H
#define CH32V10X_H
#define CH32V10x
#endif
